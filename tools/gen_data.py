#!/usr/bin/env python3
"""Writes the game's data files (placeholder art) into src/main/assets: run from the worktree root."""
import math, os, struct, zlib

OUT = 'src/main/assets'
S = lambda *v: struct.pack('>%dh' % len(v), *v)
FONT = {  # 3x5 glyphs, rows top to bottom
    '0': '111101101101111', '1': '010110010010111', '2': '111001111100111', '3': '111001111001111',
    '4': '101101111001001', '5': '111100111001111', '6': '111100111101111', '7': '111001010010010',
    '8': '111101111101111', '9': '111101111001111', ':': '000010000010000', 'x': '000101010101000',
    'L': '100100100100111', 'E': '111100110100111', 'V': '101101101101010', ' ': '000000000000000',
    'A': '010101111101101', 'B': '110101110101110', 'C': '011100100100011', 'D': '110101101101110',
    'F': '111100110100100', 'G': '011100101101011', 'I': '111010010010111', 'K': '101101110101101',
    'M': '101111101101101', 'N': '110101101101101', 'O': '111101101101111', 'R': '110101110101101',
    'S': '011100010001110', 'T': '111010010010010', 'U': '101101101101111', 'Y': '101101010010010',
    '<': '001010100010001', '>': '100010001010100', '+': '000010111010000'}


def write(path, data):
    path = os.path.join(OUT, path)
    os.makedirs(os.path.dirname(path), exist_ok=True)
    open(path, 'wb').write(data)


def png(w, h, rects):
    """rects: (x, y, w, h, rgb) drawn in order on a transparent image; rgb None writes text later."""
    px = [[0] * w for _ in range(h)]
    for x, y, rw, rh, c in rects:
        for j in range(max(0, y), min(h, y + rh)):
            for i in range(max(0, x), min(w, x + rw)):
                px[j][i] = c
    raw = b''.join(b'\0' + b''.join(struct.pack('>I', (c << 8) | 255 if c is not None and c != 0 else 0)
                                    for c in row) for row in px)
    chunk = lambda t, d: struct.pack('>I', len(d)) + t + d + struct.pack('>I', zlib.crc32(t + d))
    return (b'\x89PNG\r\n\x1a\n' + chunk(b'IHDR', struct.pack('>IIBBBBB', w, h, 8, 6, 0, 0, 0))
            + chunk(b'IDAT', zlib.compress(raw, 9)) + chunk(b'IEND', b''))


def text_rects(s, x, y, scale, color):
    out = []
    for k, ch in enumerate(s):
        bits = FONT[ch]
        for j in range(5):
            for i in range(3):
                if bits[j * 3 + i] == '1':
                    out.append((x + k * 4 * scale + i * scale, y + j * scale, scale, scale, color))
    return out


def word_rects(word, x, y, w, h, rgb):
    """A button's word (lines split by '|') stamped centred in 2x glyphs, dark on light fills, white on dark."""
    lines = word.split('|')
    ink = 0x101010 if (rgb >> 16) * 3 + (rgb >> 8 & 255) * 6 + (rgb & 255) > 1400 else 0xFFFFFF
    return sum((text_rects(t, x + (w - 8 * len(t) + 2) // 2, y + (h - 12 * len(lines) + 2) // 2 + 12 * k, 2, ink)
                for k, t in enumerate(lines)), [])


def layer(sheet_id, shapes, anims, box1=(-12, -12, 12, 12), box2=(-10, -10, 10, 10)):
    """shapes: list of (w, h, rgb[, word]) sheet frames; anims: list of frames, a frame is a list of (shape, dx, dy)."""
    groups = []
    for frames in anims:
        for cells in frames:
            if cells not in groups:
                groups.append(cells)
    d = S(1, sheet_id) + S(0) + b'\0'                       # one sheet, no sequences, no alternatives
    d += S(len(shapes)) + b''.join(struct.pack('>i', (sheet_id << 16) | i) for i in range(len(shapes)))
    d += S(len(groups)) + b'\0\0' * len(groups) + bytes(len(g) for g in groups)
    starts = [0]
    for g in groups:
        starts.append(starts[-1] + len(g))
    d += S(*starts) + S(starts[-1])
    for g in groups:
        for shape, dx, dy in g:
            d += struct.pack('>i', (shape << 18) | ((dx & 511) << 9) | (dy & 511))
    d += S(len(anims)) + bytes(len(anims)) + bytes(len(f) for f in anims)
    base = [0]
    for f in anims:
        base.append(base[-1] + 2 * len(f))
    d += S(*base) + S(base[-1] // 2)
    for frames in anims:
        for cells in frames:
            d += S((1 << 10) | groups.index(cells), 0)
    d += S(1, 1) + S(*box1) + S(*box2) + S(0)
    # the sprite sheet: own geometry, frames side by side in one PNG
    xs, x, rects = [], 0, []
    for w, h, c, *t in shapes:
        xs.append(x)
        rects += [(x, 0, w, h, c)] + word_rects(''.join(t), x, 0, w, h, c)
        x += w
    img = png(max(x, 1), max(sh[1] for sh in shapes), rects)
    d += b'\0' + S(len(shapes)) + b''.join(S(sh[0], sh[1]) for sh in shapes) + b''.join(S(xs[i], 0) for i in range(len(shapes)))
    d += b'\1' + S(0) + struct.pack('>i', len(img)) + img
    return d


def centred(shape, w, h, dx=0, dy=0):
    return [(shape, -w // 2 + dx, -h // 2 + dy)]


def tank_layer(aid, hull, turret):
    """Anims 0..99; turret anims (0, 2) have 16 headings, hull anims one facing a frame (8)."""
    shapes = [(20, 20, hull), (6, 6, turret), (10, 10, turret), (20, 20, 0x333333)]
    barrel = lambda a: [(1, int(round(11 * math.cos(a * math.pi / 128))) - 3, int(round(11 * math.sin(a * math.pi / 128))) - 3),
                        (2, -5, -5)]
    turret16 = [barrel((64 - 16 * k) & 255) for k in range(16)]
    hull8 = [centred(0, 20, 20)] * 8
    anims = []
    for a in range(100):
        if a in (0, 2):
            anims.append(turret16)
        elif 21 <= a <= 24:
            anims.append([centred(3, 20, 20)] * 4)
        elif a < 40:
            anims.append(hull8 if a in (1, 3, 4) else [centred(0, 20, 20)] * 4)
        else:
            anims.append([centred(0, 20, 20)])
    return layer(aid, shapes, anims)


def solid_layer(aid, w, h, color, frames=4):
    return layer(aid, [(w, h, color)], [[centred(0, w, h)] * frames for _ in range(100)],
                 (-w // 2, -h // 2, w // 2, h // 2), (-w // 2 + 2, -h // 2 + 2, w // 2 - 2, h // 2 - 2))


def effect_layer(aid):
    """The common effect set 71: explosions, sparks, markers, icons, crosshairs."""
    shapes = [(8, 8, 0xFFA000), (16, 16, 0xFF4000), (4, 4, 0xFFFF80), (6, 6, 0xFF2020), (6, 6, 0x20FF20),
              (12, 2, 0xFFFFFF), (2, 12, 0xFFFFFF), (6, 6, 0xFFFF00)]
    boom = [centred(0, 8, 8), centred(1, 16, 16), centred(1, 16, 16), centred(0, 8, 8)]
    anims = [boom] * 100
    anims[76] = anims[78] = [[(7, -3, -30)]]
    anims[88] = [[(4, -3, -26)]]
    anims[89] = [[(3, -3, -26)]]
    anims[66] = [[(5, -6, -1), (6, -1, -6)]]
    anims[67] = [[(5, -6, -1), (6, -1, -6), (3, -3, -3)]]
    for a in (90, 91, 92):
        anims[a] = [centred(2, 4, 4)] * 6
    return layer(aid, shapes, anims)


# ---- the UI form: tables of 18-short rows, x/y given on the 400x240 screen ----
UI_SHAPES = []
UI_ANIMS = []


def ui_anim(w, h, color, word='', frames=None):
    UI_SHAPES.append((w, h, color, word))
    s = len(UI_SHAPES) - 1
    UI_ANIMS.append(frames(s) if frames else [centred(s, w, h)])
    return len(UI_ANIMS) - 1


for look in range(4):  # tank pictures: 0..4 locked, 5..9 sliding, 10..14 owned, 15..19 owned sliding
    for t in range(5):
        col = [0x505050, 0x505050, 0x4C8C3C, 0x4C8C3C][look] + t * 0x0A0A0A
        ui_anim(60 + 6 * t, 34, col, '', (lambda s, w=60 + 6 * t: [centred(s, w, 34, dx) for dx in (-24, -12, -4, 0)])
                if look % 2 else None)
CONTINUE, LOCKED, NEXT, CLEARED, BAR_BG, BAR, LEFT, PANEL, HP, GAUGE, ICON, PLUS, BACK, START, SEL_OFFERS = [
    ui_anim(*a) for a in ((80, 26, 0x8C6E3C, 'CONTINUE'), (30, 30, 0x606060), (30, 30, 0xE0C040), (30, 30, 0x40A040),
                          (100, 8, 0x303030), (100, 8, 0xE08020), (30, 30, 0x3060C0, '<'), (260, 150, 0x203048),
                          (100, 8, 0xD02020), (60, 6, 0x20C0D0), (16, 16, 0xF0E040), (20, 16, 0x40B040, '+'),
                          (70, 28, 0xA03030, 'BACK'), (90, 30, 0x30A030, 'START'), (74, 32, 0xF0F0F0, 'OFFERS'))]
RIGHT, CLOSE, GET, YES, NO, OFFERS, BUY, SEL_BUY = [  # a frame a word (the code writes Yes/No); SEL_*: selected
    ui_anim(*a) for a in ((30, 30, 0x3060C0, '>'), (70, 28, 0xA03030, 'CLOSE'), (80, 26, 0x8C6E3C, 'GET|DIAMONDS'),
                          (80, 26, 0x18401C), (80, 26, 0x501818), (70, 28, 0x8C6E3C, 'OFFERS'),
                          (70, 28, 0x8C6E3C, 'BUY'), (74, 32, 0xF0F0F0, 'BUY'))]


def row(x, y, w, h, layer=-1, anim=0, frame=0, mode=2, frame_anim=-1, frame_part=0):
    r = [0] * 18
    r[2], r[3], r[4], r[9], r[10], r[11], r[12], r[14] = layer, anim, frame, x - 112, y - 16, w, h, mode
    r[15], r[16] = (0, frame_anim) if frame_anim >= 0 else (-1, 0)
    if frame_anim >= 0:
        r[4] = frame_part
    return r


def table(rows, n):
    rows = rows + [row(-100, -100, 0, 0)] * (n - len(rows))
    return S(len(rows)) + b''.join(S(*r) for r in rows)


def pos(i):
    return 20 + (i % 5) * 40, 55 + (i // 5) * 45


T0 = [row(0, 0, 0, 0)] * 5 + [row(220, 40, 170, 20), row(220, 68, 170, 96), row(10, 205, 70, 28, 0, BACK)]
T0 += [row(*pos(i), 30, 30, -1, 0, 0, 2, CLEARED) for i in range(15)]
T0 += [row(*pos(i), 30, 30) for i in range(15)]
T0 += [row(*pos(i), 30, 30, 0, LOCKED, 0, 2, NEXT) for i in range(15)]
T1 = [row(0, 0, 0, 0), row(0, 0, 0, 0), row(70, 60, 100, 60, -1, 0, 0, 2, 0, -1)]
T1 += [row(230, 50 + i * 24, 100, 8, 0, BAR_BG, 0, 2, BAR) for i in range(4)]
T1 += [row(10, 205, 70, 28, 0, BACK), row(20, 75, 30, 30, 0, LEFT), row(190, 75, 30, 30, 0, RIGHT),
       row(300, 200, 90, 30, 0, START), row(-100, -100, 0, 0)]
T1 += [row(340, 46 + i * 24, 20, 16, 0, PLUS) for i in range(4)]
T1 += [row(100, 205, 90, 28, 0, GET), row(200, 211, 60, 16)]
T3 = [row(200, 120, 0, 0, 0, PANEL), row(0, 0, 0, 0), row(150, 60, 100, 16), row(150, 85, 100, 16),
      row(150, 110, 100, 16), row(150, 135, 100, 16), row(160, 175, 80, 26, 0, CONTINUE)]
T4 = [row(0, 0, 0, 0)] * 11 + [row(120, 4, 16, 16, -1, 0, 0, 2, ICON), row(75, 12, 16, 16, -1, 0, 0, 2, ICON)]
T4 += [row(0, 0, 0, 0)] * 3 + [row(10, 5, 100, 8, 0, BAR_BG, 0, 2, HP), row(10, 16, 60, 6, 0, BAR_BG, 0, 2, GAUGE),
                              row(140, 4, 16, 16, -1, 0, 0, 2, ICON), row(160, 4, 16, 16, -1, 0, 0, 2, ICON)]
DIALOG = [row(200, 120, 0, 0, 0, PANEL), row(0, 0, 0, 0)]
T10 = DIALOG + [row(80, 55, 240, 80, mode=1), row(90, 150, 80, 26, 0, YES), row(230, 150, 80, 26, 0, NO)]
T12 = DIALOG + [row(80, 55, 240, 130, mode=1)]
T13 = DIALOG + [row(80, 50, 240, 16), row(80, 70, 240, 86, mode=1), row(85, 162, 70, 28, 0, OFFERS, 0, 2, SEL_OFFERS),
                row(165, 162, 70, 28, 0, CLOSE), row(245, 162, 70, 28, 0, BUY, 0, 2, SEL_BUY)]
T14 = DIALOG + [row(80, 60, 240, 16), row(80, 85, 240, 90, mode=1)]
TABLES = [(T0, 53), (T1, 18), ([], 0), (T3, 7), (T4, 20)] + [([], 0)] * 5 + [(T10, 5), ([], 0), (T12, 3), (T13, 7), (T14, 4)]


def utf(s):
    b = s.encode('utf-8')
    return struct.pack('>H', len(b)) + b


def wav():
    n = 800
    data = bytes(128 + (60 if (i // 10) % 2 else -60) for i in range(n))
    return (b'RIFF' + struct.pack('<I', 36 + n) + b'WAVEfmt ' + struct.pack('<IHHIIHH', 16, 1, 1, 8000, 8000, 1, 8)
            + b'data' + struct.pack('<I', n) + data)


def level(n):
    cols, rows = 40, 30
    cells = bytearray(cols * rows)
    for y in range(rows):
        for x in range(cols):
            if x in (0, cols - 1) or y in (0, rows - 1) or (x % 8 == 4 and 6 <= y <= 10 + n % 5):
                cells[y * cols + x] = 1
            elif 14 <= x <= 17 and 18 <= y <= 21:
                cells[y * cols + x] = 2
    px = lambda c: c * 16 + 8

    def attrs(cls, aid, flags, anim, x, y, facing=0, extra=()):
        return [cls, aid, flags, 0, 0, -1, anim, 0, x, y, x - 10, y - 10, x + 10, y + 10, 0, facing, facing] + list(extra)

    hp = 60 + 10 * n
    unit = lambda aid, x, y: attrs(1, aid, 8 | 16 | 128, 2, x, y, 4, [
        hp, hp, 0, 0, 0, 0, 0, 0, 40, 8 + n, -1, 30, 0, 64, 120, 32, 100, 2, 2, 0, 1, 2, 256, 180, 200, 0, 0, 0])
    soldier = lambda aid, x, y: attrs(2, aid, 8 | 16 | 128, 3, x, y, 0, [
        30, 1, 1, 40, 3, 0, 0, 0, 0, 256, 140, 64, 100, 0, 5 + n, 60, 40, 0, 0, 0, 0, 0, 0, 0, 0, 0])
    actors = [attrs(0, 0, 8 | 16, 1, px(3), px(26), 4)]
    for k in range(2 + n // 3):
        actors.append(unit(len(actors), px(10 + 7 * k), px(4 + 3 * (k % 3))))
    actors.append(soldier(len(actors), px(30), px(14)))
    actors.append(attrs(3, len(actors), 8 | 16 | 128, 4, px(34), px(5), 0, [  # a bunker that drops a reward
        80 + 5 * n, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, -1, 0, 0, 0, -1, -1, 0, 0, 0, 0, 0, 0, 0]))
    actors.append(attrs(8, len(actors), 8 | 16, 5, px(6), px(15), 0, [  # a repair kit: heals the player on touch
        1, 0, -1, 0, 0, 0, 1, 1, 0, 0, 0, 0, -1, 0, 0, 0, -1, -1, 0, 0, 0, 1, 1, 30, 0]))
    actors.append(attrs(6, len(actors), 8 | 16, 6, px(20), px(15)))  # the checkpoint
    actors.append(attrs(5, len(actors), 8 | 128, 7, px(36), px(3), 0, [  # 2 waves of 2 soldiers, 10 s apart
        1, 2, 0, 0, 200, 0, 0, 2, 2, 2, 0, -1, -1, 0]))
    for k, (x, y) in enumerate([(px(9), px(26))] + [(px(12 + 6 * i), px(24)) for i in range(n // 3)]):
        turret = attrs(4, len(actors), 8, 8, x, y)  # shown (flag 16) while the tank is within its box
        turret[7], turret[10:14] = 68 + k % 8, [x - 40, y - 24, x + 40, y + 24]
        actors.append(turret)
    # the task: won when no enemy is left (enemy count == 0), lost when the player dies or after 3 + n/5 minutes
    task = attrs(7, len(actors), 8, -1, 0, 0) + [0] * 19
    task[19], task[21], task[23], task[24], task[25] = -1, -1, 0, 0, -1
    task[27], task[28], task[29], task[31], task[33] = 5, 3 + n // 5, -1, -1, -1
    actors.append(task)
    for a in actors:
        a += [0] * (44 - len(a)) if a[0] in (2, 3, 8) else []
    templates = [soldier(0, 0, 0)]
    script = b''.join(struct.pack('>hbbhhb', t, 0, -1, px(20) + d, px(15), 0) for t, d in ((0, 0), (20, 0)))
    d = S(cols, rows, 16) + bytes(cells) + S(1 if n == 2 else 3 if n == 6 else -1, 2 if n == 4 else 4 if n == 9 else -1)
    d += S(9, 1, 2, 3, 4, 5, 6, 7, 8, 76)
    d += S(len(actors)) + b''.join(S(len(a), *a) for a in actors)
    d += S(len(templates)) + b''.join(S(len(a), *a) for a in templates)
    d += S(1) + S(len(script)) + script + S(0)
    return d


def main():
    write('bin/anim1.bin', tank_layer(1, 0x3C8C3C, 0x205020))
    write('bin/anim2.bin', tank_layer(2, 0xA04030, 0x602010))
    write('bin/anim3.bin', solid_layer(3, 10, 10, 0xC06030))
    write('bin/anim4.bin', solid_layer(4, 28, 24, 0x806040))
    write('bin/anim5.bin', solid_layer(5, 12, 12, 0xF0F0F0))
    write('bin/anim6.bin', solid_layer(6, 14, 22, 0x3060E0))
    write('bin/anim7.bin', solid_layer(7, 60, 40, 0x000000, 1))
    write('bin/anim8.bin', solid_layer(8, 16, 16, 0xE0C020))
    write('bin/anim71.bin', effect_layer(71))
    write('bin/anim76.bin', solid_layer(76, 24, 24, 0x2A3A20, 1))
    write('bin/anim74.bin', layer(74, UI_SHAPES, UI_ANIMS))
    ui = S(0) + S(len(TABLES)) + b''.join(table(t, n) for t, n in TABLES)
    write('bin/uiform.bin', ui)
    helps = ['Keys 2 4 6 8 (or arrows) move,', '1 3 7 9 move diagonally, 5 fires,', '0 picks a target, * fires a special.']
    about = ['TANK', 'Destroy every enemy, take the checkpoint.', 'Tap to go back.']
    write('bin/help_about.bin', struct.pack('>i', len(helps)) + b''.join(utf(s) for s in helps)
          + struct.pack('>i', len(about)) + b''.join(utf(s) for s in about))
    write('bin/font.bin', b'\x08' + S(1, 8) + bytes(8))
    for n in range(15):
        write('bin/level%d.bin' % n, level(n))
    write('img/tank.png', png(16, 12, [(0, 2, 16, 10, 0x3C8C3C), (6, 0, 4, 4, 0x205020)]))
    write('img/levelname.png', png(100, 300, sum((text_rects('LEVEL %d' % (i + 1), 8, i * 20 + 5, 2, 0xF0E0B0)
                                                  for i in range(15)), [])))
    write('img/SCBG.png', png(300, 200, [(0, 0, 300, 200, 0x283828), (4, 4, 292, 192, 0x3A503A)]))
    write('img/shizi02.png', png(88, 12, sum((text_rects(c, i * 8 + 1, 1, 2, 0xFFFFFF) for i, c in enumerate('0123456789:')), [])))
    write('img/digits.png', png(100, 14, sum((text_rects(c, i * 10 + 2, 2, 2, 0xF0E040) for i, c in enumerate('0123456789')), [])))
    write('img/small_digits.png', png(132, 12, sum((text_rects(c, i * 12 + 2, 1, 2, 0xFFFFFF) for i, c in enumerate('x0123456789')), [])))
    write('img/special.png', png(16, 16, [(2, 2, 12, 12, 0xF08020)]))
    for i in (2, 3, 4):
        write('snd/%d.wav' % i, wav())


main()
